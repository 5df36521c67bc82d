package oracle.dbtools.app;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import oracle.dbtools.parser.plsql.SqlEarley;

public class JSCompleterTest {

	@Test
	public void completesMethodsOfAJavaTypedVariable() {
		String input = "var M = Java.type('java.util.HashMap');\nvar m = new M();\nm.pu";
		List<CompletionItem> items = new JSCompleter(SqlEarley.getInstance()).complete(input, input.length());
		assertTrue(items.toString(), items.contains(new CompletionItem("put", CompletionItem.Type.JAVA_METHOD)));
		assertTrue(items.toString(), items.contains(new CompletionItem("putAll", CompletionItem.Type.JAVA_METHOD)));
	}
}
