/*
 * A Prompt is built once through Builder and then asked through prompt or allowEmptyValuePrompt.
 * All reading goes through ask, which prints the question, reads one trimmed line and turns end of
 * input into an EOFException. For an option prompt the answer is an option number as text, which
 * getOptionSettings later turns into that option's name and value pairs.
 */
package oracle.dbtools.cmdline;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A question asked at the console. Either a list of numbered options, of which the user picks
 * one (the first when nothing is typed), or a single value, for which a default may be offered.
 */
public final class Prompt {
	private final Translatable heading;
	private final Translatable instruction;
	private final List<Option> options;

	private Prompt(Builder b) {
		this.heading = b.heading;
		this.instruction = b.instruction;
		// Copied, so options added to the Builder after build do not change this prompt.
		this.options = new ArrayList<>(b.options);
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Asks until an answer is given: for an option prompt the number of an option, else a value.
	 * @return the option number, e.g. "1", or the value typed
	 */
	public String prompt(CommandConsole console) throws IOException {
		return prompt(console, null);
	}

	/**
	 * As {@link #prompt(CommandConsole)}; when nothing is typed the default is taken, if there is one.
	 */
	public String prompt(CommandConsole console, String defaultValue) throws IOException {
		// With options, the given default is ignored and the first option is the default.
		if (!options.isEmpty()) {
			return choose(console);
		}
		// Loops until a non-empty line is typed or a non-empty default exists; end of input leaves
		// the loop through the EOFException from ask.
		while (true) {
			String answer = ask(console, defaultValue);
			if (!answer.isEmpty()) {
				return answer;
			}
			if (defaultValue != null && !defaultValue.isEmpty()) {
				return defaultValue;
			}
		}
	}

	/**
	 * Asks for a value once. When nothing is typed the default is taken; without default the
	 * empty text is returned.
	 */
	public String allowEmptyValuePrompt(CommandConsole console, String defaultValue) throws IOException {
		String answer = ask(console, defaultValue);
		// A default given as the empty text is not shown in the question but is still returned.
		if (answer.isEmpty() && defaultValue != null) {
			return defaultValue;
		}
		return answer;
	}

	/**
	 * @param choice an option number as returned by {@link #prompt(CommandConsole)}
	 * @return the settings the option stands for, empty when it has none or the choice is no option
	 */
	public Map<String, String> getOptionSettings(String choice) {
		Map<String, String> settings = new LinkedHashMap<>();
		int index = optionIndex(choice);
		if (index >= 0) {
			String[] pairs = options.get(index).settings;
			// Reads name and value pairs: an odd last entry is ignored and a repeated name keeps
			// its latest value, so {a, 1, b} gives a=1.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				settings.put(pairs[i], pairs[i + 1]);
			}
		}
		return settings;
	}

	private String choose(CommandConsole console) throws IOException {
		if (heading != null) {
			console.println(heading);
		}
		for (int i = 0; i < options.size(); i++) {
			console.println("  [" + (i + 1) + "] " + options.get(i).label.toString(Locale.getDefault()));
		}
		while (true) {
			// The question shows [1] as the default, and an empty line picks the first option.
			String answer = ask(console, "1");
			if (answer.isEmpty()) {
				return "1";
			}
			// The answer is returned as typed after trimming, not normalized: 02 picks option 2
			// and is returned as 02, which getOptionSettings still accepts; a number out of range
			// asks again.
			if (optionIndex(answer) >= 0) {
				return answer;
			}
		}
	}

	private int optionIndex(String choice) {
		try {
			// Option numbers start at 1: with three options, 3 gives index 2, while 0, 4,
			// non-numbers and null give -1.
			int index = Integer.parseInt(choice.trim()) - 1;
			return index >= 0 && index < options.size() ? index : -1;
		} catch (NumberFormatException | NullPointerException e) {
			return -1;
		}
	}

	private String ask(CommandConsole console, String defaultValue) throws IOException {
		StringBuilder question = new StringBuilder();
		// With options the question is always Choose, even when an instruction was set.
		if (options.isEmpty() && instruction != null) {
			question.append(instruction.toString(Locale.getDefault()));
		} else {
			question.append("Choose");
		}
		// For example, instruction Port with default 8080 prints Port [8080]: before reading.
		if (defaultValue != null && !defaultValue.isEmpty()) {
			question.append(" [").append(defaultValue).append(']');
		}
		question.append(": ");
		console.print(question.toString());
		String answer = console.readLine();
		if (answer == null) {
			throw new EOFException("No answer: the input has ended");
		}
		// Trimming makes a line of spaces count as nothing typed.
		return answer.trim();
	}

	private static final class Option {
		private final Translatable label;
		private final String[] settings;

		private Option(Translatable label, String[] settings) {
			this.label = label;
			this.settings = settings;
		}
	}

	public static final class Builder {
		private Translatable heading;
		private Translatable instruction;
		private final List<Option> options = new ArrayList<>();

		private Builder() {
		}

		/**
		 * The text shown above the options.
		 */
		public Builder headingInstruction(Translatable heading) {
			this.heading = heading;
			return this;
		}

		/**
		 * The question asked for a single value.
		 */
		public Builder instruction(Translatable instruction) {
			this.instruction = instruction;
			return this;
		}

		public Builder addOption(Translatable label) {
			return addOption(label, new String[0]);
		}

		/**
		 * @param settings name and value pairs the option stands for
		 */
		public Builder addOption(Translatable label, String[] settings) {
			options.add(new Option(label, settings));
			return this;
		}

		public Prompt build() {
			return new Prompt(this);
		}
	}
}
