var messages = "en";
