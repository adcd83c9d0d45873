<%-- The page behind the filters of 009 filters (pass-through, committed response, service redirect). --%>page
