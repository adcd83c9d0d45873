<%-- 009 tiles: renders the definition "homepage.tiles" of /WEB-INF/tiles.xml --%><% org.apache.tiles.access.TilesAccess.getContainer(application).render("homepage.tiles", request, response); %>
