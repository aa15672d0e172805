// Stand-in for the view accessors that the kotlin-android-extensions compiler plugin would make
// for layout fragment_upload_photo (the plugin does not run on this Kotlin): each finds its view
// by id under the given view.
package kotlinx.android.synthetic.main.fragment_upload_photo.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alsavo.dermadoc.R

val View.btnCancel: Button get() = findViewById(R.id.btnCancel)
val View.btnResult: Button get() = findViewById(R.id.btnResult)
val View.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val View.ivUploadedImage: ImageView get() = findViewById(R.id.ivUploadedImage)
val View.ivUploadStatus: ImageView get() = findViewById(R.id.ivUploadStatus)
val View.tvUploadPercent: TextView get() = findViewById(R.id.tvUploadPercent)
val View.tvUploadDescription: TextView get() = findViewById(R.id.tvUploadDescription)
val View.tvUploadResult: TextView get() = findViewById(R.id.tvUploadResult)
val View.clErrorDetails: ConstraintLayout get() = findViewById(R.id.clErrorDetails)
