/*
 * Builds the content service's endpoint URLs. Every function appends a fixed path to
 * getApiContent, which adds /app/v1/content to the environment's base URL, so changing that prefix
 * moves every endpoint at once. The ContentRepository receiver plays no part in any result.
 */
package repository.content

import unnamed.Environment

// The content service's URLs: its host is the environment's base URL (the backend.url setting).

fun ContentRepository.getApiContent(enviroment: Environment): String = "${enviroment.baseUrl()}/app/v1/content"

/**
 * The id is placed into the path by plain string templating, with no encoding, so an id containing
 * a slash or space changes the path itself.
 */
fun ContentRepository.getRecipesIdUrl(enviroment: Environment, id: String): String = "${getApiContent(enviroment)}/recipe/$id"

/**
 * idCategory goes into the path as given, exactly like the id in getRecipesIdUrl.
 */
fun ContentRepository.getRecipesByCategoryUrl(enviroment: Environment, idCategory: String): String =
    "${getApiContent(enviroment)}/recipesbycategory/$idCategory"

fun ContentRepository.getRecipesUrl(enviroment: Environment): String = "${getApiContent(enviroment)}/recipes"

fun ContentRepository.getRecipeOfDayUrl(enviroment: Environment): String = "${getApiContent(enviroment)}/recipeofday"

fun ContentRepository.getCategoryRecipesUrl(enviroment: Environment): String = "${getApiContent(enviroment)}/categoriesrecipes"

fun ContentRepository.getLocalDateTimeUrl(enviroment: Environment): String = "${getApiContent(enviroment)}/localdatetime"

fun ContentRepository.getLocalDateTimeWithSecondsUrl(enviroment: Environment): String =
    "${getApiContent(enviroment)}/localdatetimewithseconds"

fun ContentRepository.getCitiesUrl(enviroment: Environment): String = "${getApiContent(enviroment)}/contentcities"

fun ContentRepository.getDependenciesUrl(enviroment: Environment): String = "${getApiContent(enviroment)}/dependencies"

/**
 * No id is taken, so this URL is the same on every call.
 */
fun ContentRepository.getDependenciesById(enviroment: Environment): String = "${getApiContent(enviroment)}/dependencybyid"
