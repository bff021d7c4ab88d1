package com.belberen.xdorders.presentation.ui.receipt_reprint

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the receipt reprint screen, under its Hilt base class. What the screen uses (view
 * models, lifecycle scope, layout inflater) all comes from AppCompatActivity.
 */
abstract class BaseActivity : AppCompatActivity()
