// Stand-in for the desktop host's social-network JSON value: 003_base's Json (keys with "a/b"
// paths for nested objects, lists for arrays).
package com.ibm.socnet.client.base.json;

public class Json extends com.ibm.lconn.client.base.common.platform.Json {
}
