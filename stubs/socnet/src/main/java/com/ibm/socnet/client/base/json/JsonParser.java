// Stand-in for the desktop host's social-network JSON reader: 003_base's JsonParser (JSON objects
// and arrays; an Atom status entry gives "status_content"), its values made into this package's Json.
package com.ibm.socnet.client.base.json;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class JsonParser {
	private final com.ibm.lconn.client.base.common.platform.JsonParser parser;

	public JsonParser(InputStream is) throws IOException {
		parser = new com.ibm.lconn.client.base.common.platform.JsonParser(is);
	}

	public Json parse() throws IOException {
		return (Json) convert(parser.parse());
	}

	private static Object convert(Object o) {
		if (!(o instanceof com.ibm.lconn.client.base.common.platform.Json))
			return o;
		com.ibm.lconn.client.base.common.platform.Json from = (com.ibm.lconn.client.base.common.platform.Json) o;
		Json to = new Json();
		Map<?, ?> map = from.getMap();
		if (map != null)
			for (Map.Entry<?, ?> e : map.entrySet())
				to.addKey((String) e.getKey(), convert(e.getValue()));
		List<?> list = from.getList();
		if (list != null)
			for (Object v : list)
				to.addElement(convert(v));
		return to;
	}
}
