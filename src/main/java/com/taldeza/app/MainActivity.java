/*
 * Declares an activity that adds nothing to what it inherits from BaseActivity.
 */
package com.taldeza.app;

import base.BaseActivity;

public final class MainActivity extends BaseActivity {
}
