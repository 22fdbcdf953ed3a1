require.config({
	"baseUrl": "assets",
	"paths": {
		"std": "std"
	}
});
