package com.ibm.websphere.ola;
public class InteractionSpecImpl {}
