/*
 * Parses "2.51" as a float, rounds it and prints it.
 */
package pscs.test;

public class Test {
	public static void main(String[] args)
	  {
	    // Math.round(float) returns an int, so this prints 3.
	    System.out.println(Math.round(Float.parseFloat("2.51")));
	  }
}
