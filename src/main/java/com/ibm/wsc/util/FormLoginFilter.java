/*
 * Checks login form credentials against the platform user service before a request may continue,
 * and handles password changes from the same form. doFilter reads j_username, j_password,
 * newPassword and confirmPassword. With no new password it authenticates; with matching new
 * passwords it changes the password; otherwise it forwards to a mismatch page. Failures from
 * either platform call become request attributes, with messages from the static errortable filled
 * in init, and are forwarded to an error JSP. Only a successful plain login reaches the rest of
 * the chain, and init must run first.
 */
package com.ibm.wsc.util;

import com.ibm.os390.security.PlatformReturned;
import com.ibm.os390.security.PlatformUser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class FormLoginFilter implements Filter {

    /**
     * Maps an errno, as its decimal string, to a user-facing message; it is static, so all filter
     * instances share it, and the key "unknownerror" is the fallback for codes not listed.
     */
    public static Hashtable<String, String> errortable = new Hashtable<>();
    public static Hashtable<String, String> forwardtable = new Hashtable<>();
    /**
     * Stays null until init runs; while null, doFilter returns without calling the chain or
     * writing any response.
     */
    private FilterConfig filterConfig = null;
    
    public void destroy() {
        
    }

    public void doFilter(ServletRequest req, ServletResponse resp,
            FilterChain chain) throws ServletException, IOException {
        if(filterConfig == null)
            return;
        
        String username = req.getParameter("j_username");
        String password = req.getParameter("j_password");
        String newPassword = req.getParameter("newPassword");
        String confirmPassword = req.getParameter("confirmPassword");
        
        boolean success = false;
        
        // A missing or empty newPassword selects the plain login path; for example, newPassword ""
        // goes to authenticate.
        if( newPassword == null || newPassword.length() == 0)
            success = authenticate(username, password, req, resp);
        else if( newPassword.equals(confirmPassword) ){            
            // Reached only when newPassword is non-empty and equals confirmPassword; a null
            // confirmPassword falls to the mismatch branch instead.
            success = changePassword(username, password, newPassword, confirmPassword, req, resp);
            if(success) {
                RequestDispatcher dispatcher = req.getRequestDispatcher("/error/ChangePasswordSuccess.jsp");
                dispatcher.forward(req, resp);
                // The response has already been forwarded to the success page, so success is
                // cleared to keep the chain from running on it.
                success = false;
            }
        }
        else {
            RequestDispatcher dispatcher = req.getRequestDispatcher("/error/PasswordMatch.jsp");
            dispatcher.forward(req, resp);
            success = false;
        }
        
        // True only after a successful plain authentication, since every other branch forwards and
        // leaves success false.
        if(success) {
            chain.doFilter(req, resp);
        }
    }
    
    private boolean authenticate(String username, String password, ServletRequest req, ServletResponse resp) throws UnsupportedEncodingException, IOException, ServletException {
        // A null result is treated as success; a non-null result carries the errno and errno2
        // codes of the failure.
        PlatformReturned retVal = PlatformUser.authenticate(username, password);
        if(retVal != null) {
            //Auth failed, forward to some error page
            String error = Integer.toString(retVal.errno);
            req.setAttribute("errno", Integer.toString(retVal.errno));
            req.setAttribute("errno2", Integer.toString(retVal.errno2));
            // The errno is looked up as a string, so errno 111 yields "Incorrect password.", while
            // a code not in the table gets the "unknownerror" message.
            if(errortable.containsKey(error))
                req.setAttribute("errorstring", errortable.get(error));
            else
                req.setAttribute("errorstring", errortable.get("unknownerror"));
            
            RequestDispatcher dispatcher = req.getRequestDispatcher("/error/AuthFailed.jsp");
            dispatcher.forward(req, resp);
            return false;
        }
        else {
            return true;
        }
    }
    
    private boolean changePassword(String username, String password, String newPassword, String confirmPassword, ServletRequest req, ServletResponse resp) throws IOException, ServletException {
        // Follows the same convention as authenticate: null means the change worked, and non-null
        // holds the failure codes.
        PlatformReturned retVal = PlatformUser.changePassword(username, password, newPassword);
        if(retVal != null) {
            //Password change failed, forward to an error page
            String error = Integer.toString(retVal.errno);
            req.setAttribute("errno", Integer.toString(retVal.errno));
            req.setAttribute("errno2", Integer.toString(retVal.errno2));
            if(errortable.containsKey(error))
                req.setAttribute("errorstring", errortable.get(error));
            else
                req.setAttribute("errorstring", errortable.get("unknownerror"));
            
            RequestDispatcher dispatcher = req.getRequestDispatcher("/error/ChangePasswordFailed.jsp");
            dispatcher.forward(req, resp);
            return false;
        }
        else {
            return true;
        }
    }
    
    public void init(FilterConfig config) throws ServletException {
        filterConfig = config;
        // Keys must be the decimal form of errno to match the Integer.toString lookups; put
        // overwrites, so calling init again leaves the same entries.
        errortable.put("121","Username, password, or new password has an incorrect length.");
        errortable.put("139","Caller does not have access to BPX.DAEMON FACILITY class profile.");
        errortable.put("143","Username not defined to OMVS.");
        errortable.put("111","Incorrect password.");
        errortable.put("168","Expired password. Please use the form to enter a new password.");
        errortable.put("169","The new password is not valid.");
        errortable.put("163","The username is revoked.");
        errortable.put("164","RACF UMAP Service Error.");
        errortable.put("unknownerror","An unknown error has occurred. Please contact your system administrator.");
    }

}
