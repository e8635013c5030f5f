package com.fensalia.fairtrade.core;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Разбор строки поиска в список терминов для совпадения по подстроке.
 *
 * <p>Несколько слов через пробел в {@link #matches} работают как пересечение:
 * «огн арбал» находит «Огненный арбалет». Учитывается расхождение типа ё/е.
 */
public final class SearchQuery {

	private final List<String> terms;

	private SearchQuery(List<String> terms) {
		this.terms = terms;
	}

	/** Разбивает строку на слова в нижнем регистре; лишние пробелы отбрасываются, ё заменяется на е. */
	public static SearchQuery parse(String input) {
		String normalized = normalize(input);
		// The empty check matters because splitting an empty string would yield one empty term,
		// which matches everything.
		return new SearchQuery(normalized.isEmpty()
				? List.of() : Arrays.asList(normalized.split("\\s+")));
	}

	public boolean isEmpty() {
		return terms.isEmpty();
	}

	/** Каждое ли слово запроса нашлось хотя бы в одной из строк {@code texts}. */
	public boolean matches(List<String> texts) {
		List<String> prepared = texts.stream().map(SearchQuery::normalize).toList();
		// Terms may match different texts; a query with no terms matches any list.
		return terms.stream().allMatch(term -> prepared.stream().anyMatch(text -> text.contains(term)));
	}

	/** Нашлось ли в {@code text} хотя бы одно слово запроса. */
	public boolean matchesAny(String text) {
		String prepared = normalize(text);
		// An empty query never matches here, unlike matches.
		return terms.stream().anyMatch(prepared::contains);
	}

	private static String normalize(String text) {
		// Locale.ROOT avoids locale-specific case rules; the ё→е step is applied to both queries
		// and texts.
		return text.toLowerCase(Locale.ROOT).replace('ё', 'е').trim();
	}
}
