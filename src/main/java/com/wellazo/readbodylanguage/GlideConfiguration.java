package com.wellazo.readbodylanguage;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public final void a(f_2 builder) {
        // Decodes images as ARGB_8888, which uses more memory but keeps full colour and alpha.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
