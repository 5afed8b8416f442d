package com.ibm.wsc.common.mashups;
public class WSCBasePaginatedMashup extends WSCBaseMashup {}
