/*
 * Feeds servlet context directory listings to the inherited traversal and hands each visited file
 * path, with that context, to the wizard XML loader.
 */
package com.ibm.isccs.core.servlets;

import com.sterlingcommerce.ui.web.platform.utils.SCUIWizardUtils;

import java.util.Collection;

import javax.servlet.ServletContext;

/**
 * Walks a directory and loads each wizard definition file it accepts.
 */
public class SCCSWizardResourceVisitor extends SCCSAbstractResourceVisitor {
	private ServletContext context;

	/**
	 * A null context fails on the first listing, since getResourcePaths calls straight into it.
	 */
	public SCCSWizardResourceVisitor(ServletContext context, boolean recursive) {
		this.context = context;
		setRecursive(recursive);
	}

	@Override
	public Collection getResourcePaths(String dirPath) {
		return context.getResourcePaths(dirPath);
	}

	@Override
	protected void visitFile(String path) {
		SCUIWizardUtils.loadWizardXml(path, context);
	}
}
