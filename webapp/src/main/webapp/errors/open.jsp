<%-- A page behind a configuration-enabled filter whose property is on. --%>open
