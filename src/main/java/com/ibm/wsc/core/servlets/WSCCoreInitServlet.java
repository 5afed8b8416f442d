/*
 * Runs once at startup to load the web store's UI configuration into framework registries; service
 * is empty, so the servlet serves no requests. Init walks the wizard, template reference and
 * mashup folders, then the ngstore mashup folders, and then loads controller metadata. After that
 * it loads JSON XPath rules, data providers, DB-localized attributes and the exception attribute
 * whitelist. Missing or unreadable required files raise SCUIException, which aborts init.
 */
package com.ibm.wsc.core.servlets;

import com.ibm.isccs.core.servlets.SCCSAbstractResourceVisitor;
import com.ibm.isccs.core.servlets.SCCSMashupResourceVisitor;
import com.ibm.isccs.core.servlets.SCCSTemplateRefResourceVisitor;
import com.ibm.isccs.core.servlets.SCCSWizardResourceVisitor;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIPresentationDataConversionHelper;
import com.sterlingcommerce.ui.web.framework.presentation.data.SCUIDBLocalizedDataConvertor;
import com.sterlingcommerce.ui.web.framework.utils.SCUIErrorCleanupUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.controller.SCUIControllerRegistry;
import com.sterlingcommerce.ui.web.platform.helpers.SCUIAdditionalDataProviderHelper;
import com.yantra.ycp.sys.admin.YantraServer;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WSCCoreInitServlet extends HttpServlet{
	
	private static final long serialVersionUID = 1L;
	private static final String WIZARD_XML_PATH = "/wizardxmls";
	private static final String MASHUP_XML_PATH = "/mashups";
	private static final String TEMPLATE_REF_XML_PATH = "/mashuptemplates";
	private static final String DATA_PROVIDER_XML_PATH ="/dataproviders";
	
	private static final String FILE_PATH_ATTR = "filePath";
	
	/**
	 * Init parameter whose value is the resource path of the DB-localizable attribute list.
	 */
	private static final String WSC_DBLOCALIZE_ATTRIB_LIST = "wsc-dblocalize-attrib-list";
	
	private Logger logger = SCUILoggerHelper.getLogger(WSCCoreInitServlet.class.getName());
	
	/**
	 * Requests are not served; this servlet only performs startup initialization.
	 */
	@Override
	public void service(ServletRequest arg0, ServletResponse arg1)
			throws ServletException, IOException {
		
	}
	
	/**
	 * Servlet Init point.
	 * Servlet Initialization 
	 */
	@Override
	public synchronized void init(ServletConfig config) throws ServletException {
		super.init(config);
		createTraceComponent();
		
		ServletContext servletContext = config.getServletContext();
		// Template references are walked before the mashup folders.
		loadWizardXmls(WIZARD_XML_PATH, servletContext);
		loadTemplateMashupRefsXmls(TEMPLATE_REF_XML_PATH,servletContext);
		loadMashupXmls(MASHUP_XML_PATH,servletContext);
    	// The ngstore folders use the local visitor, and /extn/ngstore is walked last of the
    	// three.
    	loadNGMashupXmls("/ngstore/store", servletContext);
    	loadNGMashupXmls("/ngstore/shared", servletContext);
    	loadNGMashupXmls("/extn/ngstore", servletContext);
		
    	// Any failure while loading controller metadata is rethrown as SCUIException, so init
    	// stops here.
    	try {
			SCUIControllerRegistry.loadControllerMetaData(config.getServletContext(), "default");
		} catch (Exception e) {
			SCUIException ex= new SCUIException("Unable To Load Controller Metadata");
			throw ex;
		}
    	
		loadXPathTransformation(config);
		SCUIAdditionalDataProviderHelper.loadAdditionalDataProvidersXML("/dataproviders/WSCDataProvider.xml", config.getServletContext());
		
		registerDBLocalizableFields(servletContext);
		registerErrorAttributeWhitelist();
	}
	
	private void createTraceComponent() {
		// Registers the web store as a traceable component, named by the Web_Store string in the
		// default locale.
		YantraServer.addTraceableComponentsForWUFConsole(YFCI18NUtils.getString("Web_Store", YFCLocale.getDefaultLocale()));
	}
	
	private void loadXPathTransformation(ServletConfig config) {
		String pathToFile = "jsonXPathTransformations.xml";
		// A name without a leading slash is resolved relative to this class's package, so the file
		// must sit beside this class on the classpath.
		InputStream inputStream = this.getClass().getResourceAsStream(pathToFile);
		if (inputStream == null) {
			SCUIException ex = new SCUIException("Unable To Load JSON XPath Transformations");
			ex.setAttribute(FILE_PATH_ATTR, pathToFile);
			if (logger.isErrorEnabled()) {
				logger.error("WSCCoreInitServlet: Could not find file - " + pathToFile);
			}
			throw ex;
		}
		Document doc = SCXmlUtil.createFromStream(inputStream);
		Element transformations = doc.getDocumentElement();
		// Each child element with Type ForceToObject or ForceToArray marks its XPath for that JSON
		// shape; other types are skipped.
		Iterator<Element> elemIter = SCXmlUtil.getChildren(transformations);
		while (elemIter.hasNext()) {
			Element transformation = elemIter.next();
			String path = transformation.getAttribute("XPath");
			String type = transformation.getAttribute("Type");
			
			if ("ForceToObject".equals(type)) {
				SCUIJSONUtils.forceXpathToTransformObject(path);
			} else if ("ForceToArray".equals(type)) {
				SCUIJSONUtils.forceXpathToTransformArray(path);
			}
		}
	}
	
	private void loadTemplateMashupRefsXmls(String dirPath, ServletContext context){
		boolean recursive = true;
		// Recursive walk: subfolders of dirPath are visited too.
		SCCSAbstractResourceVisitor visitor = new SCCSTemplateRefResourceVisitor(context,recursive);
		visitor.walkDir(dirPath);
	}
	
	private void loadMashupXmls(String dirPath, ServletContext context){
		boolean recursive = true;
		SCCSAbstractResourceVisitor visitor = new SCCSMashupResourceVisitor(context,recursive);
		visitor.walkDir(dirPath);
	}
	
	private void loadNGMashupXmls(String dirPath, ServletContext context){
		boolean recursive = true;
		// Uses WSCMashupResourceVisitor, which accepts only _mashups, _incrementalmashups and
		// _overridemashups files.
		WSCMashupResourceVisitor visitor = new WSCMashupResourceVisitor(context,recursive);
		visitor.walkDir(dirPath);
	}
	
	private void loadWizardXmls(String  dirPath, ServletContext context) {	
		boolean recursive = true;
		SCCSAbstractResourceVisitor visitor = new SCCSWizardResourceVisitor(context,recursive) ;
		visitor.walkDir(dirPath);
	}
	
	private void registerDBLocalizableFields(ServletContext servletContext) {
		Logger logger = SCUILoggerHelper.getLogger(WSCCoreInitServlet.class.getName());		
		String listfile = (String)servletContext.getInitParameter(WSC_DBLOCALIZE_ATTRIB_LIST);
		// The init parameter is a web application resource path, unlike the classpath files loaded
		// by the other readers.
		InputStream inputStream =  servletContext.getResourceAsStream(listfile); 
		if(inputStream == null)
		{
			if (logger.isErrorEnabled()) {
				logger.error("Not able to found File. File path - " + listfile);
				logger.error("Throwing exception.");
			}
			SCUIException ex= new SCUIException("mashup_file_not_found");
			ex.setAttribute(FILE_PATH_ATTR,listfile);
			throw ex;
		}
		
		Document doc = SCXmlUtil.createFromStream(inputStream);
		// A stream that does not parse yields a null document, reported as
		// mashup_file_wrong_format.
		if(doc == null)
		{
			if (logger.isErrorEnabled()) {
				logger.error("Found file is not a valid xml file. File path - " + listfile);
				logger.error("Throwing exception.");
			}
			SCUIException ex= new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(FILE_PATH_ATTR,listfile);
			throw ex;
		}
		loadLocalizableFieldFromDoc(doc, servletContext);
	}
	
	private void registerErrorAttributeWhitelist() {
		String pathToFile = "AllowedExceptionAttributes.xml";
		// Resolved relative to this class's package, as with the XPath file.
		InputStream inputStream = this.getClass().getResourceAsStream(pathToFile);
		if (inputStream == null) {
			SCUIException ex = new SCUIException("Unable To open Allowed Exception Attributes");
			ex.setAttribute(FILE_PATH_ATTR, pathToFile);
			if (logger.isErrorEnabled()) {
				logger.error("WSCCoreInitServlet: Could not find file - " + pathToFile);
			}
			throw ex;
		}
		Document doc = SCXmlUtil.createFromStream(inputStream);
		Element transformations = doc.getDocumentElement();
		// Each child's Name attribute is added to the exception attributes that are allowed to be
		// kept.
		for (Element elemIter :  SCXmlUtil.getChildrenList(transformations)) {
			SCUIErrorCleanupUtils.addAllowedAttribute(elemIter.getAttribute("Name"));
		}
	}
	
	private void loadLocalizableFieldFromDoc(Document doc, ServletContext servletContext) {
		// Only direct children named LocalizeAttr count; all of them share one convertor instance.
		ArrayList<Element> localizeAttrList = SCXmlUtil.getChildren(doc.getDocumentElement(), "LocalizeAttr");
		ListIterator<Element> it = localizeAttrList.listIterator();
		SCUIDBLocalizedDataConvertor convertor = new SCUIDBLocalizedDataConvertor();
		while(it.hasNext()) {
			Element localizeAttrEl = (Element)it.next();
			registerDBLocalizableField(localizeAttrEl, convertor, servletContext);
		}
	}
	
	private void registerDBLocalizableField(Element localizeAttrEl, SCUIDBLocalizedDataConvertor convertor, ServletContext servletContext) {
		Logger logger = SCUILoggerHelper.getLogger(WSCCoreInitServlet.class.getName());
		
		String attrName = localizeAttrEl.getAttribute("Name");
		String priorityStr = localizeAttrEl.getAttribute("Priority");
		if (logger.isDebugEnabled()) {
			logger.debug("attrName - " + attrName);
		}
		// Priority defaults to 1; for example Priority="5" gives 5, while a missing value or "abc"
		// both give 1.
		int priority =1;
		if(!SCUIUtils.isVoid(priorityStr)){
			try {
				priority = Integer.parseInt(priorityStr);
			}catch(NumberFormatException nfe){
				// keep the default priority
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("priority - " + priority);
		}
		// Binds the attribute name to the shared convertor at the given priority in this servlet
		// context.
		SCUIPresentationDataConversionHelper.registerConvertor(attrName,convertor,priority,servletContext);
	}

}
