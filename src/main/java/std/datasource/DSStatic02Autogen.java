/*
 * Empty link in the DS helper inheritance chain that adds no members.
 */
package std.datasource;

class DSStatic02Autogen extends DSStatic01Query {


}
