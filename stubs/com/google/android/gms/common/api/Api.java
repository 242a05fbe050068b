// Stand-in for Google Play services' Api (common): names an API that GoogleApiClient.Builder.addApi
// takes with its options of type O.
package com.google.android.gms.common.api;

/**
 * Carries no name or client builder, unlike Play services' Api.
 */
public final class Api<O> {
}
