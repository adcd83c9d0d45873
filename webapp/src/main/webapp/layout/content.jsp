<%-- The example page's own content. --%><p id="content">Hello from the example page</p>
