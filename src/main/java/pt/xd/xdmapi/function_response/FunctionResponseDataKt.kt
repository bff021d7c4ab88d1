package pt.xd.xdmapi.function_response
