package com.dravilix.globalcall;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("false");
}
