/*
 * Concrete service that inherits all of CoreHelperService's upkeep unchanged.
 */
package com.veldavio.android.services;

public class HelperService extends CoreHelperService {
}
