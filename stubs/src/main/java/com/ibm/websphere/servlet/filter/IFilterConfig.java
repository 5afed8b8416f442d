package com.ibm.websphere.servlet.filter;
public interface IFilterConfig {}
