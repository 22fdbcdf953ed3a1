package com.syrotro.ecp.core.mapp.mime;

/**
 * The content type of a file by its extension, from the servlet container's standard table
 * (Spring Boot's MimeMappings.DEFAULT).
 */
public final class MimeMappings {

	private static final MimeMappings STANDARD = new MimeMappings(
			org.springframework.boot.context.embedded.MimeMappings.DEFAULT);

	private final org.springframework.boot.context.embedded.MimeMappings mappings;

	private MimeMappings(org.springframework.boot.context.embedded.MimeMappings mappings) {
		this.mappings = mappings;
	}

	public static MimeMappings getStandardMimeMappings() {
		return STANDARD;
	}

	/** The type for the uri's extension ("/a/b.css?x" -> text/css); null when it has none or an unknown one. */
	public String getByUri(String uri) {
		if (uri == null) {
			return null;
		}
		int query = uri.indexOf('?');
		if (query >= 0) {
			uri = uri.substring(0, query);
		}
		int dot = uri.lastIndexOf('.');
		if (dot < 0 || dot < uri.lastIndexOf('/')) {
			return null;
		}
		return mappings.get(uri.substring(dot + 1).toLowerCase());
	}
}
