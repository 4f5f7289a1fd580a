/*
 * Turns the address forms' requests into ProfileRepository's own request types. Each extension
 * maps the form's address into an Address, wraps it with the email, and narrows the repository's
 * answer to a list of addresses or a list of errors. The mapping puts one value into both id and
 * addressId, copies the address line into street as well, and trims the receiver's name. The two
 * update calls count a reply that is null or carries errors as a failure.
 */
package unnamed

import repository.profile.ProfileRepository

/*
 * The add and edit address screens' calls, under the request shapes they build: each sends the
 * profile service's own request (setaddress, setguestaddress, updateaddress) and hands its answer
 * on as the user's addresses.
 */

private fun NewAddressRequest.toAddress(id: String? = null) = Address(
    id = id, addressId = id, addressName = addressName, address = address, receiverName = fullName.trim(),
    complement = complement, neighborhood = neighborhood, country = country, city = city, street = address,
    postalCode = postalCode, geoCoordinates = geoCoordinates
)

/**
 * Edit-form version of the mapping above; it keeps the address's existing id in both id fields.
 */
private fun EditAddressData.toAddress() = Address(
    id = id, addressId = id, addressName = addressName, address = address, receiverName = fullName.trim(),
    complement = complement, neighborhood = neighborhood, country = country, city = city, street = address,
    postalCode = postalCode, geoCoordinates = geoCoordinates
)

/**
 * A new address goes out with no id and an empty second field in SetAddressRequest. The
 * repository's setAddress already answers with a list, so success is passed through as it is.
 */
fun ProfileRepository.setAddress(
    environment: Environment, request: CreateAddressRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String,
    success: (List<Address>) -> Unit, failure: (List<ServiceError>) -> Unit
) = setAddress(environment, SetAddressRequest(request.email, "", request.address.toAddress()), iAccessTokenBearer, accessToken, partnerId, success, failure)

/**
 * The guest reply is reduced to its addresses before success is called.
 */
fun ProfileRepository.createGuestAddress(
    environment: Environment, request: CreateAddressRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String,
    success: (List<Address>) -> Unit, failure: (List<ServiceError>) -> Unit
) = createGuestAddress(environment, SetAddressRequest(request.email, "", request.address.toAddress()), iAccessTokenBearer, accessToken, partnerId,
    { result -> success(result.addresses) }, failure)

/**
 * A reply that carries errors goes to failure even though the call itself succeeded; for example,
 * one error in the reply gives failure that one error. A null reply gives failure an empty list.
 * On the failure path, a null list becomes empty and null entries are dropped.
 */
fun ProfileRepository.updateAddress(
    environment: Environment, request: EditAddressRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String,
    success: (List<Address>) -> Unit, failure: (List<ServiceError>) -> Unit
) = updateAddress(environment, UpdateAddressRequest(request.email, request.address.toAddress()), iAccessTokenBearer, accessToken, partnerId,
    { response -> if (response != null && response.errors.isEmpty()) success(response.addresses) else failure(response?.errors.orEmpty()) },
    { errors -> failure(errors.orEmpty().filterNotNull()) })

/**
 * Works like updateAddress, except that the guest reply nests its addresses under data; when data
 * is missing, success gets an empty list.
 */
fun ProfileRepository.updateGuestAddress(
    environment: Environment, request: EditAddressRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String,
    success: (List<Address>) -> Unit, failure: (List<ServiceError>) -> Unit
) = updateGuestAddress(environment, UpdateAddressRequest(request.email, request.address.toAddress()), iAccessTokenBearer, accessToken, partnerId,
    { response -> if (response != null && response.errors.isEmpty()) success(response.data?.addresses.orEmpty()) else failure(response?.errors.orEmpty()) },
    { errors -> failure(errors.orEmpty().filterNotNull()) })
