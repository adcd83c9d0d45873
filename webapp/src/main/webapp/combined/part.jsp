<%-- 009 util: the included part of the combined script --%>var language = "${language}";
