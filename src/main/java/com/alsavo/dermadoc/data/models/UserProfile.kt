/*
 * Mutable profile text fields. Each starts as an empty string, so construction takes no arguments.
 */
package com.alsavo.dermadoc.data.models

class UserProfile {
    var name = ""
    var gender = ""
    var age = ""
    var skinColor = ""
    var eyeColor = ""
    var hairColor = ""
}
