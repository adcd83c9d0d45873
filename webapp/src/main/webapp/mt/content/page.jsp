<%-- Content of this organization (009 mt.ContentOrgIdResolutionFilter sends content of another one there). --%>content
