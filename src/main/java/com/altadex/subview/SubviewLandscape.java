/*
 * Landscape-named activity that adds nothing beyond base Activity creation.
 */
package com.altadex.subview;

import android.app.Activity;
import android.os.Bundle;

public class SubviewLandscape extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
