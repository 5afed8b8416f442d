package com.ibm.websphere.smf;
public interface SmfEventInfrastructure {}
