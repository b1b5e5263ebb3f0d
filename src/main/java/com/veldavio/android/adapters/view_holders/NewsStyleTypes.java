package com.veldavio.android.adapters.view_holders;

/**
 * Declares no members of its own; every style constant comes from ZenmeRioStyleTypes.
 */
public interface NewsStyleTypes extends ZenmeRioStyleTypes {
}
