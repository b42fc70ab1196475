package com.ralvibex.videoeditorwithmusic.Activities;

import android.os.Bundle;
import android.support.v7.a.f;
import android.view.MenuItem;

/**
 * Base for screens with a toolbar back arrow. The home item finishes the activity; other items go
 * to the superclass.
 */
public class ToolbarBackActivity extends f {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b().b(true);
        b().a(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
}
