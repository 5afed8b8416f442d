package com.ibm.isccs.mashups.utils;
public class SCCSMashupUtils {}
