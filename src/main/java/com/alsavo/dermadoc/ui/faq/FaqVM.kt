package com.alsavo.dermadoc.ui.faq

import androidx.lifecycle.ViewModel

/**
 * ViewModel for FragmentFAQ UI fragment.
 */
class FaqVM : ViewModel() {
}
