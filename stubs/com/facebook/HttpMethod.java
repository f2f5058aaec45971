// Stand-in for HttpMethod of the Facebook SDK 3.x.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
