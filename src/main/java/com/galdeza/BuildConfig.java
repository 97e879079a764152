package com.galdeza;

public final class BuildConfig {
}
