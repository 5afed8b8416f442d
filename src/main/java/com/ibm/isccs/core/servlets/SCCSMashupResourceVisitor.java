/*
 * Feeds servlet context directory listings to the inherited traversal and hands each visited file
 * path, with that context, to the mashup XML loader.
 */
package com.ibm.isccs.core.servlets;

import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;

import java.util.Collection;

import javax.servlet.ServletContext;

/**
 * Walks a directory and loads each mashup definition file it accepts.
 */
public class SCCSMashupResourceVisitor extends SCCSAbstractResourceVisitor {
	private ServletContext context;

	public SCCSMashupResourceVisitor(ServletContext context, boolean recursive) {
		this.context = context;
		setRecursive(recursive);
	}

	@Override
	public Collection getResourcePaths(String dirPath) {
		// Per the Servlet API, subdirectory entries end in '/' and a directory with no resources
		// yields null.
		return context.getResourcePaths(dirPath);
	}

	@Override
	protected void visitFile(String path) {
		SCUIMashupHelper.loadMashupXml(path, context);
	}
}
