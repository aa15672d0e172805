/*
 * Plays a bundled video as the pager's first page and moves on to the next page when the user taps
 * skip or when playback ends. Both paths go through the same next-page listener.
 */
package com.alsavo.dermadoc.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.alsavo.dermadoc.R

class OnboardingItemVideoFragment(private val listener: OnboardingFragment.NextPageClickListener? = null) :
    Fragment() {
    /**
     * Falls back to the parent OnboardingFragment's listener when none was passed in, resolved on
     * each call.
     */
    private val nextPageClickListener get() = listener ?: (requireParentFragment() as OnboardingFragment).nextPageClickListener
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboarding_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val path = "android.resource://" + requireContext().packageName + "/2131886080"
        requireView().findViewById<VideoView>(R.id.videoView).setVideoPath(path)
        requireView().findViewById<TextView>(R.id.btnSkip).setOnClickListener {
            nextPageClickListener.onNextPageClick()
        }
        requireView().findViewById<VideoView>(R.id.videoView).start()
        // Registered after start(), and finishing playback advances the pager just as the skip tap
        // does.
        requireView().findViewById<VideoView>(R.id.videoView).setOnCompletionListener {
            nextPageClickListener.onNextPageClick()
        }
    }
}
