/*
 * Stand-in for the Baidu location SDK's com.baidu.location.GeofenceClient: AppContext only
 * declares a field of this type and never creates or calls one.
 */
package com.baidu.location;

public class GeofenceClient {
}
