/*
 * Declares DataManager, an empty class with no members or behaviour.
 */
package com.alsavo.dermadoc.data

class DataManager
