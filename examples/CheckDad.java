/*
 * Example of a host program using DADDocumentChecker through the com.ibm.tools.DocumentChecker
 * interface: it checks the DAD named first, against the sample XML document named second if any,
 * and prints one line per finding.
 *
 * Run with Java's single-file launcher against the built jar:
 *    java -cp "target/galvaro-1.3.jar:target/lib/*" examples/CheckDad.java file.dad [sample.xml]
 */
import com.ibm.tools.CheckerResult;
import com.ibm.tools.DocumentChecker;

import galvaro.DADDocumentChecker;

public class CheckDad {

    public static void main(String[] args) throws Exception {
        DocumentChecker checker = new DADDocumentChecker();
        if (args.length > 1)
            checker.setProperty(DADDocumentChecker.XML_DOCUMENT, args[1]);

        CheckerResult[] results = checker.validate(args[0]);
        for (int i = 0; i < results.length; i++)
            System.out.println(results[i].getLineNumber() + ":" + results[i].getOffset() + " " + results[i].getMessage());
    }
}
