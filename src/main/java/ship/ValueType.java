/*
 * Three value kinds, for string, integer and boolean, with no attached data.
 */
package ship;

public enum ValueType
{
    STRING,
    INT,
    BOOLEAN
}
