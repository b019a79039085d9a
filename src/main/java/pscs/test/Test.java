package pscs.test;

public class Test {
	public static void main(String[] args)
	  {
	    String aa = "2.51";
	    // Math.round on a float returns an int; 2.51 prints 3.
	    System.out.println(Math.round(Float.parseFloat(aa)));
	  }
}
