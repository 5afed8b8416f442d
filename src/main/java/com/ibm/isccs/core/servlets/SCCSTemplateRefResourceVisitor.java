/*
 * Feeds servlet context directory listings to the inherited traversal and hands each visited file
 * path, with that context, to the template reference XML loader.
 */
package com.ibm.isccs.core.servlets;

import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;

import java.util.Collection;

import javax.servlet.ServletContext;

/**
 * Walks a directory and loads each mashup template reference file it accepts.
 */
public class SCCSTemplateRefResourceVisitor extends SCCSAbstractResourceVisitor {
	/**
	 * Used both to list directories and to resolve each loaded file.
	 */
	private ServletContext context;

	public SCCSTemplateRefResourceVisitor(ServletContext context, boolean recursive) {
		this.context = context;
		setRecursive(recursive);
	}

	@Override
	public Collection getResourcePaths(String dirPath) {
		return context.getResourcePaths(dirPath);
	}

	@Override
	protected void visitFile(String path) {
		SCUIMashupHelper.loadTemplateRefXml(path, context);
	}
}
