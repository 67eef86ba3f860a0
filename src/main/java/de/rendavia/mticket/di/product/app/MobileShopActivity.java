package de.rendavia.mticket.di.product.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.internal.TickeosLibraryInternal;

/**
 * Base activity that is member-injected from the library's main component.
 */
public abstract class MobileShopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The main component exists once the library is initialised.
        TickeosLibraryInternal.init(getApplicationContext());
        MainComponentLocator.getMainComponent(this).inject(this);
        super.onCreate(savedInstanceState);
    }
}
