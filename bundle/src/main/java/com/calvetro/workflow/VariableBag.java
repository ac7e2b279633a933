package com.calvetro.workflow;

/** Holder of static factories for variable descriptors shared by several jobs. */
public class VariableBag {
}
