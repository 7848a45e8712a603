package com.calrevan.model;

import java.io.Serializable;

/**
 * Represents abstract data model
 * 
 */
public class Model implements Serializable {
}
