package com.calvetro.rap.ui;

import com.calvetro.commons.IGproApp;

/**
 * A GPRO application that runs on RAP; the context key under which the running one is found.
 */
public interface IGproRapApp extends IGproApp {
}
