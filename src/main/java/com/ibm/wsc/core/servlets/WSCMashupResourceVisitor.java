/*
 * Walks servlet context folders for the SCCS visitor base and loads each mashup file it accepts
 * into the mashup registry. Files are accepted by three name patterns, and the loader used for a
 * file depends on which pattern matches: plain, incremental or override. A failed load is logged
 * and the walk goes on with the next file.
 */
package com.ibm.wsc.core.servlets;

import com.ibm.isccs.core.servlets.SCCSAbstractResourceVisitor;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.slf4j.Logger;

public class WSCMashupResourceVisitor extends SCCSAbstractResourceVisitor {
	private static final Logger log = SCUILoggerHelper.getLogger(WSCMashupResourceVisitor.class.getName());
	private ServletContext context;
	
	/**
	 * matches() tests the whole path, and the first part allows no dot, so for example
	 * /ngstore/store/order_mashups.xml matches while a path with a dot in a folder name does not.
	 */
	private Pattern mashuppattern = Pattern.compile("[^\\.]*\\_mashups.xml");
	/**
	 * Plain _mashups never matches these names, because the letters before "mashups" here are not
	 * an underscore.
	 */
	private Pattern incrementalmashuppattern = Pattern.compile("[^\\.]*\\_incrementalmashups.xml");
	private Pattern overridemashuppattern = Pattern.compile("[^\\.]*\\_overridemashups.xml");

	public WSCMashupResourceVisitor(ServletContext context,boolean recursive){
		this.context = context;
		setRecursive(recursive);
	}
	@Override
	public Collection getResourcePaths(String dirPath) {
		// Folder contents come from the servlet context, so paths are web application resource
		// paths.
		return context.getResourcePaths(dirPath);
	}

	@Override
	protected void processFiles(Collection files) {
		String file = null;
		Iterator iter = files.iterator();
		while(iter.hasNext()){
			file = (String)iter.next();
			// Files that match none of the three patterns are skipped without a log entry.
			if(!acceptFile(file)){
				continue;
			}
			if(log.isDebugEnabled()) log.debug("# mashup file :: "+file);
			visitFile(file);
		}
	}

	@Override
	protected boolean acceptFile(String path) {
		return ( this.mashuppattern.matcher(path).matches() || this.incrementalmashuppattern.matcher(path).matches() || this.overridemashuppattern.matcher(path).matches()); 
	}
	
	@Override
	protected void visitFile(String path) {
		try{
			// The checks run in the order plain, incremental, override; the patterns do not
			// overlap, so each accepted file goes to exactly one loader.
			if(this.mashuppattern.matcher(path).matches()) SCUIMashupHelper.loadMashupXml(path,context);
			else if(this.incrementalmashuppattern.matcher(path).matches()) SCUIMashupHelper.loadIncrementalMashupExtnXml(path,context);
			else if(this.overridemashuppattern.matcher(path).matches()) SCUIMashupHelper.loadOverrideMashupXml(path,context);
		}catch(SCUIException e){
			// The error is logged and not rethrown, so one bad file does not stop servlet init.
			log.error(e.getExceptionString(), e);
		}
	}

}
