package com.ibm.wsc.wcsf;

import com.ibm.websphere.servlet.context.ExtendedServletContext;
import com.ibm.websphere.servlet.filter.IFilterConfig;

import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Reads its configuration from system properties once, when the class loads, and then, as each web
 * application starts, registers WebContainerServletFilter for it if that application's context
 * root is selected.
 */
public class WebContainerServletContextListener implements ServletContextListener {

	private static final Logger logger = Logger.getLogger(WebContainerServletContextListener.class.getName());
	private final static String moduleName = "WebContainerServletContextListener";


	// System property Variables
	private static boolean isZos=false;
	/**
	 * Nothing in this class ever changes this value, so every registered filter gets "0" as its
	 * traceLevel.
	 */
	private static String traceLevel="0";
	/**
	 * The order matters: the root at position xx is looked up as
	 * wsc.servletFilter.contextRoot.(xx+1) when its mapping properties are read.
	 */
	private static Vector<String> contextRoots = new Vector<String>();
	/**
	 * Keys are the context root, a dot and the mapping index. For example, "/shop.1" holds the
	 * value of wsc.servletFilter.contextRoot.1.mappingFilter.1 when contextRoot.1 is "/shop".
	 */
	private static Hashtable<String,String> contextRootsFilterMaps = new Hashtable<String, String>();
	/**
	 * This is passed on as a filter init parameter that the filter parses with Integer.parseInt,
	 * so any override must be a decimal integer or the filter's init throws.
	 */
	private static String smfUserDataKey = "65999";

	static {
		/**
		 * Initialize common data used by this class
		 */

		// Get system properties
		String methodName = "init";
		// If os.name is missing, the default makes the comparison false. isZos is only logged
		// here.
		if("z/OS".equals(System.getProperty("os.name", "not z/OS"))) {
			isZos=true;
		}

		logger.logp(Level.FINEST, WebContainerServletContextListener.class.getName(), methodName,"WSC Servlet filter active");
		logger.logp(Level.FINEST, WebContainerServletContextListener.class.getName(), methodName,"isZos: " + isZos);

        // get a value for the smfUserDataKey property, the key the SMF user data is stored under
		String smfUserKeyDataValue = System.getProperty("wsc.servletFilter.smfUserDataKey");
		if (smfUserKeyDataValue!=null) {
			smfUserDataKey=smfUserKeyDataValue;
			logger.logp(Level.FINEST, WebContainerServletContextListener.class.getName(), methodName,"smfUserDataKey set to: " + smfUserDataKey);
		} else {
			logger.logp(Level.FINEST, WebContainerServletContextListener.class.getName(), methodName,"no property smfUserDataKey found, using default value of 65999");
		}

		// Read the context root properties specified by user
		int ii = 1;
		boolean getContextProps=true;
		String contextRoot=null;
		// Indexes must run without gaps from 1. The first missing property ends the scan, so with
		// .1, .2 and .4 set, only two roots are read.
		while (getContextProps) {
			// Verify whether the property that user specified for their webapp was set or not
			String crPropName = "wsc.servletFilter.contextRoot." + ii;
			contextRoot = System.getProperty(crPropName);
			logger.logp(Level.FINEST, WebContainerServletContextListener.class.getName(), methodName,"Property Name: "+crPropName + " value>"  + contextRoot + "<");
			if (contextRoot !=null) {
				// Save context root name
				contextRoots.add(contextRoot);
				ii++;
				logger.logp(Level.FINEST, WebContainerServletContextListener.class.getName(), methodName,"Added context root: " + contextRoot + " to table");
			} else {
				getContextProps=false;
			}
		}
				
		// at least one context root name was found
		if (!contextRoots.isEmpty()) {
			System.out.println(">>> Servlet filters will be created for selected web application(s)");
			// for each context root defined, look for filter mapping name(s) for configuration
			for (int xx=0; xx<contextRoots.size();xx++ ) {
				getContextProps=true;
				ii=1;
				while (getContextProps) {
					// The number in the property name is the root's position in the numbered list,
					// not its value.
					String filterMappingPropName = "wsc.servletFilter.contextRoot." + (xx+1) + ".mappingFilter." + ii;
					String contextRootFilterMap = System.getProperty(filterMappingPropName);
					logger.logp(Level.FINEST, WebContainerServletContextListener.class.getName(), methodName,"value for prop: " + filterMappingPropName + " >" + contextRootFilterMap + "<");
					if (contextRootFilterMap !=null) {
						// Save filter mapping keyed by context root and index
						String cr = contextRoots.get((xx));
						// If the same context root is listed twice, the later root's mappings
						// overwrite the earlier root's entries that share an index.
						contextRootsFilterMaps.put(cr+"."+ii, contextRootFilterMap);
						ii++;
						logger.logp(Level.FINEST, WebContainerServletContextListener.class.getName(), methodName,"Added context root filter map: " + contextRootFilterMap);
					} else {
						getContextProps=false;
					}
				}
			}			
		}
		else {
			System.out.println(">>> Servlet filters will be created for each web application");
			logger.logp(Level.FINEST, WebContainerServletContextListener.class.getName(), methodName,"No context roots  added to table");
		}
	}

	/**
	 * Logs that the ServletContext is being destroyed.
	 */

	@Override
	public void contextDestroyed(ServletContextEvent scEvent) {
		logger.logp(Level.FINEST, this.getClass().getName(), "contextDestroyed", "WebContainerServletContextListener.contextDestroyed() entered/exited.");
	}

	@Override
	public void contextInitialized(ServletContextEvent scEvent) {

		logger.logp(Level.FINEST, this.getClass().getName(), "contextInitialized", "WebContainerServletContextListener.contextInitialized() entered.");

		// Initialize variables
		String contextPath = "Unknown";
		String contextName = "Unknown";

		// retrieve context path and name from ServletContextEvent
		ServletContext ctx = scEvent.getServletContext();
		// This cast ties the listener to the WebSphere container. Any other ServletContext throws
		// ClassCastException.
		ExtendedServletContext facade = (ExtendedServletContext) ctx;
		contextPath = facade.getContextPath();
		contextName = facade.getServletContextName();

		// Does this user want the Filter activated for this webapp ?
		if (!setFilterForApp(contextName, contextPath)) {
           // This app not enabled for WSC filter - user did not specify in System properties
			logger.logp(Level.FINEST, this.getClass().getName(), "contextInitialized", "WebContainerServletContextListener.contextInitialized() did NOT establish WSC Web Container Filter for: ");
			logger.logp(Level.FINEST, this.getClass().getName(), "contextInitialized", "WebContainerServletContextListener>>> ContextName: " + contextName + ", contextPath: " + contextPath);
			// No filters should be configured as this was not specified as desired for this context root
			return;
		}

		// create Filter config object
		IFilterConfig config = facade.getFilterConfig("WSCResponseFilterConfig");
		config.setFilterClassName("com.ibm.wsc.wcsf.WebContainerServletFilter");
		config.setDisplayName("WSC-WebContainer-IFilterConfig");
		config.setName("WSC-Filter");
		// set tracelevel for Filter
		config.addInitParameter("traceLevel", traceLevel);
		// what is the SMF user data key to store data under
		config.addInitParameter("smfUserDataKey", smfUserDataKey);
		// determine how filter will function
		int[] dispatchMode = new int[1];
		config.setDispatchMode(dispatchMode);

		// gather URL mappings
		// Get all the mapping filters, if specfied by user relating to this ContextPath and add to Filter Configuration
        boolean crUrlSearch=true;
        int zz = 1;
        while (crUrlSearch) {
        	// This lookup only finds entries when contextPath equals the configured root string
        	// exactly, the same test setFilterForApp uses.
        	String contextRootIndex = contextPath  + "." + zz;
			String contextRootMappingFilter = contextRootsFilterMaps.get(contextRootIndex);
			logger.logp(Level.FINEST, this.getClass().getName(), "contextInitialized", "contextRootIndex: " + contextRootIndex + " contextRootMappingFilter: " + contextRootMappingFilter);
			if (contextRootMappingFilter!=null) {
				// All context root mapping filter(s) will start with an "/"
				facade.addMappingFilter("/"+contextRootMappingFilter, config);
				logger.logp(Level.FINEST, this.getClass().getName(), "contextInitialized", ">>> Added mapping filter with this URL: " + contextRootMappingFilter);
				zz++;
			} else crUrlSearch=false;
        }

        // no Filter mapping for this context path
        if (zz==1) {
        	// default to all filter matching incoming requests
			facade.addMappingFilter("/*", config);
			System.out.println(">>> No Filter mapping properties found for web app" + contextName + " and context root: " + contextPath);
			System.out.println(">>> will set filter mapping to /* to indicate filter is to match all requests");
        }

		logger.logp(Level.FINEST, this.getClass().getName(), "contextInitialized", "createFilterConfig(\"com.ibm.wsc.wcsf.WebContainerServletFilter\") for - \n>>> ContextName: "+contextName + ", ContextPath: " + contextPath);
		logger.logp(Level.FINEST, this.getClass().getName(), "contextInitialized", ">>> setFilterName(\"" + config.getFilterName()+"\")");
		logger.logp(Level.FINEST, this.getClass().getName(), "contextInitialized", ">>> addInitParameter(\"traceLevel\", \"" + config.getInitParameter("traceLevel")+"\")");
		logger.logp(Level.FINEST, this.getClass().getName(), "contextInitialized", ">>> addInitParameter(\"smfUserDataKey\", \"" + config.getInitParameter("smfUserDataKey")+"\")");

	}

	// based on property data, does user want this filter enabled for the ServletContext being initialized
	private boolean setFilterForApp(String contextName, String contextPath) {
		// User properties indicate they want to enable for this context root
		boolean crFound=false;

		// When no roots are configured, every web application gets the filter.
		if (contextRoots.size()==0) {
			logger.logp(Level.FINEST, this.getClass().getName(), "setFilterForApp", "Creating filter for web app: " + contextName + " with context root: " + contextPath);
			logger.logp(Level.FINEST, this.getClass().getName(), "setFilterForApp", "By default since no wsc.servletFilter.contextRoot.N defined");
			return true;
		}
		// Check to if this context path is in the table user specified
		for (int ii=0; ii<contextRoots.size(); ii++) {
			String cr = contextRoots.get(ii);
			logger.logp(Level.FINEST, this.getClass().getName(), "setFilterForApp", "Checking context root from table:>" + cr + "<>" + " against contextPath:>" + contextPath + "<" + " for web app: " + contextName);
			// The match is exact and case-sensitive, with no trailing-slash normalisation.
			if (cr.equals(contextPath)) {crFound=true;}
		}
		if (crFound) {
			logger.logp(Level.FINEST, this.getClass().getName(), "setFilterForApp", ">>> Enabling filter for web app: " + contextName + " with context root: " + contextPath);
			return true;
		}
		else {
			logger.logp(Level.FINEST, this.getClass().getName(), "setFilterForApp",  ">>> Not enabling filter for for web app: " + contextName + " with context root: " + contextPath);
			return false;
		}

	}
}
