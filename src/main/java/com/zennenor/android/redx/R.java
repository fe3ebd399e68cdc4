package com.zennenor.android.redx;

public final class R  {
}
