package com.ibm.websphere.servlet.context;
public interface ExtendedServletContext {}
