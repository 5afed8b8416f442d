/*
 * Appends the query string of each HTTP request that carries one to the SMF 120 subtype 9 record,
 * as user data under an integer key. init must run before doFilter: it parses the smfUserDataKey
 * init parameter into that key and looks up the SmfEventInfrastructure object through JNDI. If the
 * lookup fails, the object stays null and doFilter simply passes requests on. Each path through
 * doFilter that returns normally hands the request to the rest of the chain. The add call's return
 * code is turned into text only for trace logging.
 */
package com.ibm.wsc.wcsf;

import com.ibm.websphere.smf.SmfEventInfrastructure;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class WebContainerServletFilter implements Filter {

  private Logger logger = Logger.getLogger(this.getClass().getName());

	// SMF Object
	private SmfEventInfrastructure smfEventInfraObject=null;
	/**
	 * Stays zero when init receives a null FilterConfig, so data would then be stored under key 0.
	 */
	private int smfUserKeyData=0;
	private FilterConfig config=null;

	@Override
    public void destroy() {
		logger.logp(Level.FINEST, this.getClass().getName(), "destroy", "in destroy");
    }

	@Override
    public void doFilter(ServletRequest request,
            ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

    	String uriString = ((HttpServletRequest)request).getRequestURI();

    	HttpServletRequest hsr = (HttpServletRequest) request;
    	String qs = hsr.getQueryString();
    	// Without a query string there is nothing to record, so SMF is skipped entirely.
    	if (qs==null) {
    		// nothing more to do
    		logger.logp(Level.FINEST, this.getClass().getName(), "doFilter", "query string is null - leaving...");
    		chain.doFilter(request, response);
    		return;
    	}
    	logger.logp(Level.FINEST, this.getClass().getName(), "doFilter", "uri: " + uriString + " query string: " + qs);

		// SMF lookup failed so nothing more to do
		if (smfEventInfraObject==null) {
    		logger.logp(Level.FINEST, this.getClass().getName(), "doFilter", "SMF Infrastructure object null, will not attempt SMF API");
    		chain.doFilter(request, response);
    		return;
		}

        // Determine if SMF subtype 9 recording is on.
        if (smfEventInfraObject.isSMF120Subtype9Enabled()) {
        	int rc;
        	// limit length of query string
        	if (qs.length() <= 2000) {
        		rc = smfEventInfraObject.addDataToSMF120Subtype9Record(smfUserKeyData, qs.getBytes("Cp1047"));
        	} else {
        		rc = smfEventInfraObject.addDataToSMF120Subtype9Record(smfUserKeyData, qs.substring(0, 2000).getBytes("Cp1047"));
        		logger.logp(Level.FINEST, this.getClass().getName(), "doFilter", "query string truncated as length > 2000");
        	}
        	// Failure codes such as 8 or 16 are only logged and do not change the request flow.
        	String smfRcDesc = getSmfRcDesc(rc);
        	logger.logp(Level.FINEST, this.getClass().getName(), "doFilter", " SMF User data key: " + smfUserKeyData + " SMF Add user data rc: " + rc + " smfRcDesc: " + smfRcDesc);
        } else {
    		logger.logp(Level.FINEST, this.getClass().getName(), "doFilter", "SMF recording off");
        }

		// continue on in chain of Filters
		// allow other Filters to work.
		chain.doFilter(request, response);
	}

	@Override
    public void init(FilterConfig filterConfig) throws ServletException {

		this.config=filterConfig;
		// get SMF user data key name
		if (filterConfig!=null) {
			// parseInt throws NumberFormatException when the parameter is absent or not numeric,
			// and that exception leaves init.
			smfUserKeyData = Integer.parseInt(filterConfig.getInitParameter("smfUserDataKey"));
	        logger.logp(Level.FINEST, this.getClass().getName(), "init", "smfUserKeyData set to: " + smfUserKeyData);
		}

		// get SMF infrastructure object
		try {
			InitialContext ic = new InitialContext();
			// Any exception here, including the cast failing on the next line, is caught and
			// logged, leaving the SMF object null.
			Object obj = ic.lookup("smf/sei");
			smfEventInfraObject = (SmfEventInfrastructure)obj;
		}
		catch (Exception ex) {
			logger.logp(Level.FINEST, this.getClass().getName(), "init", "SMF lookup exception: " + ex);
		}
    }

	/**
	 * Codes 0 to 20 in steps of 4 get fixed text; any other value, such as 3, gives "Unknown
	 * Return Code".
	 */
	private String getSmfRcDesc(int smfRc) {
		String rc_s;
		switch (smfRc) {
		case 0: rc_s = new String("Added data successfully");
			break;
		case 4: rc_s = new String("Add Data Replaced Data");
			break;
		case 8: rc_s = new String("Add Data Failed Too Big");
			break;
		case 12: rc_s = new String("Add Data Failed Too Many");
			break;
		case 16: rc_s = new String("Add Data Failed Recording Off");
			break;
		case 20: rc_s = new String("Add Data Failed No Request");
			break;
		default: rc_s = new String("Unknown Return Code");
			break;
		}
		return rc_s;
	}
}
