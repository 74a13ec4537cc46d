// Stand-in for the Facebook SDK (com.facebook): the method of a graph request.
package com.facebook;

public enum HttpMethod {
	GET
}
