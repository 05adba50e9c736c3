/*
 * A Glide app module, found by Glide's annotation processing through @GlideModule, that sends
 * GlideUrl-to-InputStream loads through OkHttp's loader.
 */
package com.calterel.android.calterel.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * Makes Glide load URLs through OkHttp.
 */
@GlideModule
public class UnsafeOkHttpGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    // replace removes the loaders already registered for the GlideUrl and InputStream pair, so
    // only this factory serves those requests.
    registry.replace(
            GlideUrl.class,
            InputStream.class,
            new OkHttpUrlLoader.Factory());
    }
}
