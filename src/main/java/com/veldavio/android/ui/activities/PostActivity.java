package com.veldavio.android.ui.activities;

/**
 * Activity for display post content
 */
public class PostActivity extends CorePostActivity {
}
